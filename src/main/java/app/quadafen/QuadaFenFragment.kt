/*
 * Shows one server location passed in through the fragment arguments, binds it to a data-binding
 * layout and hands the choice to an activity-scoped view model. newInstance packs id, location,
 * persianLocation and flag into a Bundle. readArgumentItem rebuilds them into an active item that
 * feeds both the layout and submitSelection. The view model's selectEvent submits the choice and
 * unwinds the back stack, while dismissEvent pops a single entry. The binding exists only between
 * onCreateView and onDestroyView.
 */
package app.quadafen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.databinding.QuadaFenBinding
import com.dorsavik.vpn.dto.QuadaFenResponse
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel
import com.dorsavik.vpn.viewmodel.SharedViewModel

class QuadaFenFragment : BaseFragment() {

    companion object {
        fun newInstance(
            id: Long,
            location: String,
            persianLocation: String,
            flag: String
        ): QuadaFenFragment {
            val fragment = QuadaFenFragment()
            val args = Bundle().apply {
                putLong("id", id)
                putString("location", location)
                putString("persianLocation", persianLocation)
                putString("flag", flag)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: QuadaFenBinding? = null
    private val viewModel by viewModels<QuadaFenAdsViewModel>()
    private val sharedViewModel by activityViewModels<SharedViewModel>()
    /**
     * Throws if read before onCreateView or after onDestroyView, so only use it while the view
     * exists.
     */
    private val viewBinding: QuadaFenBinding get() = binding!!

    private fun readArgumentItem()
    : QuadaFenResponse.QuadaFenResponseItem {
        // Missing arguments fall back to 0 or empty strings, so none of these fields is null here,
        // which is what lets the non-null assertions in submitSelection hold.
        return QuadaFenResponse.QuadaFenResponseItem(
            id = arguments?.getLong("id") ?: 0,
            location = arguments?.getString("location") ?: "",
            persianLocation = arguments?.getString("persianLocation") ?: "",
            flag = arguments?.getString("flag") ?: "",
            isActive = true
        )
    }

    private fun submitSelection() {
        val item = readArgumentItem()

        // The selection goes to the activity-scoped view model, so other fragments of the same
        // activity that share it can see it.
        sharedViewModel.selectServer(
            id = item.id!!,
            serverLocation = item.location!!,
            serverPersianLocation = item.persianLocation!!,
            serverFlag = item.flag!!
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.viewModel = viewModel
        viewBinding.isSelected = AppUtil.isPersianText(viewBinding.locationText.text.toString())
        viewBinding.item = readArgumentItem()

        // With three back stack entries, entry 0 is popped inclusively and the stack empties. With
        // one entry, it is popped immediately and the activity finishes.
        viewModel.selectEvent.observe(viewLifecycleOwner) {
            submitSelection()
            // Return to the first back stack entry, or close the activity when there is nothing below
            requireActivity().supportFragmentManager.let { fm ->
                if (fm.backStackEntryCount > 1) fm.popBackStack(fm.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                else fm.popBackStackImmediate().also { requireActivity().finish() }
            }
        }

        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = QuadaFenBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view references once the view is gone, while the
        // fragment itself may still sit on the back stack.
        binding = null
    }
}
