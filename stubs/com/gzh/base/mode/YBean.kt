// Stand-in for the maker's ad SDK bean com.gzh.base.mode.YBean (not published): an ad position.
package com.gzh.base.mode

class YBean(val positionId: String?)
