/*
 * Builds the language picker every time its view is created. It asks the view model for the list,
 * fills two single-choice lists when the LiveData delivers it, and preselects the stored fromCode
 * and toCode. Confirming reads both checked rows, stores their codes on the instance, reports them
 * to the listener and dismisses; cancelling only dismisses. The pair is kept in fields rather than
 * in fragment arguments, so only the same instance remembers it.
 */
package com.rs.scan.flash.fy

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rs.scan.flash.R
import com.rs.scan.flash.vm.CameraViewModel

/**
 * Picks the language pair: the source list (with 自动检测) and the target list from
 * CameraViewModel.getTranslations; 确定 hands both codes and names to the listener.
 * The instance is kept by the caller, so the last pair stays chosen the next time it opens.
 */
class TranslationDialog(activity: FragmentActivity, private val vm: CameraViewModel) : DialogFragment() {

    interface OnSelectContentListener {
        fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String)
    }

    private var listener: OnSelectContentListener? = null
    /**
     * The defaults match TranslationActivity's fallbacks, auto to en, and change only when a
     * complete pair is confirmed.
     */
    private var fromCode = "auto"
    private var toCode = "en"

    fun setOnSelectButtonListener(l: OnSelectContentListener) {
        listener = l
    }

    fun showDialog(fm: FragmentManager) {
        // The isAdded check stops a second tap from adding the same fragment again while it is
        // showing.
        if (!isAdded) show(fm, "translationDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_translation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lvFrom = view.findViewById<ListView>(R.id.lv_from)
        val lvTo = view.findViewById<ListView>(R.id.lv_to)
        // The request runs on every view creation, so the lists are reloaded each time the sheet
        // opens.
        vm.getTranslations()
        // Observing with viewLifecycleOwner removes the observer together with the view, so
        // reopening does not stack observers.
        vm.tanslations.observe(viewLifecycleOwner) { list ->
            // The blank entries at both ends are only padding; the target cannot be 自动检测.
            val froms = list.filter { it.code.isNotEmpty() }
            // Example: codes "", auto, en, zh and "" give the source codes auto, en and zh, and
            // the target codes en and zh.
            val tos = froms.filter { it.code != "auto" }
            lvFrom.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, froms.map { it.name })
            lvTo.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, tos.map { it.name })
            // The stored pair is selected by code, not by position, so it still matches if the
            // order of the list changes.
            lvFrom.setItemChecked(froms.indexOfFirst { it.code == fromCode }, true)
            lvTo.setItemChecked(tos.indexOfFirst { it.code == toCode }, true)
            // The confirm listener is set inside the observer so that it reads the current lists.
            // Until the first list arrives, 确定 has no listener.
            view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
                // getOrNull turns an unchecked position (-1) into null instead of throwing.
                val from = froms.getOrNull(lvFrom.checkedItemPosition)
                val to = tos.getOrNull(lvTo.checkedItemPosition)
                // Only a complete pair is stored and reported. Otherwise the sheet closes and the
                // previous pair stays.
                if (from != null && to != null) {
                    fromCode = from.code
                    toCode = to.code
                    listener?.sure(from.code, to.code, from.name, to.name)
                }
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The sheet fills the width, wraps its content in height and sits at the bottom of the
            // screen.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
