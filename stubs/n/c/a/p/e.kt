// Stand-in for outside code that can't be had: a target keeping the last value it is handed.
package n.c.a.p

class e {
    var lastValue: String? = null

    fun e(value: String?) {
        lastValue = value
    }
}
