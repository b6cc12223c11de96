// Stand-in for the maker's ad SDK loader com.gzh.luck.na_and_vi.LuckSource (not published): it is
// built like the SDK's but load() shows no ad.
package com.gzh.luck.na_and_vi

import android.app.Activity
import android.view.ViewGroup
import com.gzh.base.mode.YBean

class LuckSource private constructor(val bean: YBean) {

    fun load() {
    }

    class Builder(activity: Activity, private val bean: YBean) {
        fun setViewGroup(viewGroup: ViewGroup): Builder = this

        fun setPreload(preload: Boolean): Builder = this

        fun setType(type: Int): Builder = this

        fun builder(): LuckSource = LuckSource(bean)
    }
}
