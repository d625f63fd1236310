package androidx.recyclerview.widget

/**
 * Opens RecyclerView's package-private exceptionLabel() to other packages.
 */
fun RecyclerView.exceptionLabel(): String = exceptionLabel()
