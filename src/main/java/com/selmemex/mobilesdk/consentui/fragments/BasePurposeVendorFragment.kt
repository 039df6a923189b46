package com.selmemex.mobilesdk.consentui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.consentui.ConsentMarker
import com.selmemex.mobilesdk.consentui.PrivacyCallbacks
import com.selmemex.mobilesdk.styling.ViewStyler

/**
 * Base for purpose and vendor screens. Subclasses give the layout, and the root view swallows
 * touches.
 */
internal abstract class BasePurposeVendorFragment : Fragment() {
    protected lateinit var purposeVendorCallback: PrivacyCallbacks

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ConsentMarker) {
        }
        // Set only when the host implements PrivacyCallbacks; otherwise reading it throws
        // UninitializedPropertyAccessException.
        if (context is PrivacyCallbacks) {
            purposeVendorCallback = context
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without a container nothing is inflated and the fragment shows no view.
        val view = if (container != null) ViewStyler.inflate(container, getLayoutId()) else null
        view?.setOnTouchListener(ConsumeTouchListener)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * @return The [LayoutRes] for the [View] that should be displayed in this [Fragment].
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * [View.OnTouchListener] that does nothing except consume the touch event.
     * This ensures the touch event is not passed on to [View]s below this [View] in the hierarchy.
     */
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return true
        }
    }
}
