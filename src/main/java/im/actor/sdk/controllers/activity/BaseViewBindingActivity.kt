/*
 * Lets an activity take its content view from the binding returned by onCreateViewBinding, which
 * is called right after the superclass onCreate. If the binding is null, setContentView is not
 * called, so the subclass can set its content itself. Reading binding when none exists throws, and
 * the binding is cleared in onDestroy.
 */
package im.actor.sdk.controllers.activity

import android.os.Bundle
import android.view.LayoutInflater

import androidx.viewbinding.ViewBinding

abstract class BaseViewBindingActivity<T : ViewBinding> : BaseActivity() {

    private var _binding: T? = null
    protected val binding: T get() = _binding!!

    abstract fun onCreateViewBinding(inflater: LayoutInflater,
                                     savedInstanceState: Bundle?): T?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = onCreateViewBinding(
            layoutInflater,
            savedInstanceState
        )

        if (_binding != null) {
            setContentView(binding.root)
        }
    }

    protected val isViewBounded: Boolean get() = _binding != null

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

}
