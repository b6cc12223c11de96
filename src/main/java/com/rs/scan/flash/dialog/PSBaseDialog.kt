package com.rs.scan.flash.dialog

import android.content.Context

/**
 * Same base as BaseDialogKJ, under the name the PS-dialogs extend.
 */
abstract class PSBaseDialog(context: Context) : BaseDialogKJ(context)
