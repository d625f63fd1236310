package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

/**
 * The coverage map's location search card: its layout holds the search field, the result list
 * and the close button.
 */
class SearchCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs)
