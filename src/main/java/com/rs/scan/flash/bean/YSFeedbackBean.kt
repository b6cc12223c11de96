package com.rs.scan.flash.bean

/** A feedback form: the text and how to reach the sender. */
class YSFeedbackBean(var content: String? = null, var contact: String? = null)
