// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (SwipeRevealLayout library, not served):
// binds recycled SwipeRevealLayouts to row ids, keeps which rows are open, closes a row by its id.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private val openIds = HashSet<String>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        layouts.values.remove(swipeLayout) // a recycled row view now shows another id
        layouts[id] = swipeLayout
        swipeLayout.stateListener = null
        if (id in openIds) swipeLayout.open(false) else swipeLayout.close(false)
        swipeLayout.stateListener = { open ->
            if (open) {
                if (openOnlyOne) openIds.filter { it != id }.forEach { closeLayout(it) }
                openIds.add(id)
            } else openIds.remove(id)
        }
    }

    fun closeLayout(id: String?) {
        openIds.remove(id)
        layouts[id]?.close(true)
    }
}
