/*
 * Shows the server list loaded through serverState, builds an adapter on each successful load, and
 * marks the tapped row whenever selectedPosition changes. After a selection and a 500 ms delay, it
 * either saves the server in the activity-scoped SharedViewModel and pops every back stack entry,
 * or opens QuadaFenFragment for that server. serverViewModel.servers mirrors the last successful
 * list and is what selectServer indexes into. The binding exists only between onCreateView and
 * onDestroyView.
 */
package app.quadafen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.dorsavik.vpn.R
import app.databinding.ServerListBinding
import app.databinding.ServerAdsBinding
import app.vpn.Resource
import com.dorsavik.vpn.dto.QuadaFenResponse.QuadaFenResponseItem
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.util.ServerListAdapter
import com.dorsavik.vpn.viewmodel.ServerListViewModel
import com.dorsavik.vpn.viewmodel.SharedViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ServerListFragment : BaseFragment() {
    private val serverViewModel: ServerListViewModel by viewModels()
    /**
     * Scoped to the activity, so the saved selection and isReturning are shared with other
     * fragments of the same activity.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    private var _binding: ServerListBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ServerListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.viewModel = serverViewModel
        // The empty-state value is observed only with a lifecycle owner.
        binding.lifecycleOwner = viewLifecycleOwner

        // The emitted value is used as an index into serverViewModel.servers, so it must be in
        // range once servers is filled.
        serverViewModel.selectedPosition.observe(
            viewLifecycleOwner
        ) { position ->
            selectServer(position)
        }

        serverViewModel.backEvent.observe(
            viewLifecycleOwner
        ) {
            requireActivity().supportFragmentManager.popBackStack()
        }

        serverViewModel.serverState.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                // Nothing happens here, so the progress indicator keeps whatever visibility the
                // layout gave it.
                Resource.Status.LOADING -> {
                }

                Resource.Status.SUCCESS -> {
                    binding.progressIndicator.visibility = View.GONE
                    resource.data?.let { updateServers(it) }
                }

                Resource.Status.ERROR -> {
                    binding.progressIndicator.visibility = View.GONE
                    // Sets a flag on the view model rather than touching views directly; the list
                    // itself is left unchanged.
                    serverViewModel.errorState.value = true
                }
            }
        }
    }

    private fun selectServer(position: Int)
    {

        if (!isAdded) return

        // Only rows whose state changes are redrawn. For example, if row 2 was selected and
        // position is 5, rows 2 and 5 are notified and no other row is.
        for (i in serverViewModel.servers.indices) {
            if (position == i) {
                serverViewModel.servers[i].selected = true
                binding.adapter?.notifyItemChanged(i)
            } else {
                if (serverViewModel.servers[i].selected) {
                    serverViewModel.servers[i].selected = false
                    binding.adapter?.notifyItemChanged(i)
                }
            }
        }

        // id, location, persianLocation and flag must all be non-null, or the !! operator throws
        // here.
        val selectedServer: QuadaFenResponseItem = serverViewModel.servers[position]
        val newFragment = QuadaFenFragment.newInstance(
            selectedServer.id!!,
            selectedServer.location!!,
            selectedServer.persianLocation!!,
            selectedServer.flag!!
        )

        context?.let {
            // The fragment may be removed during the delay, so isAdded is checked again inside the
            // callback. The isStateSaved guards skip the change, because committing or popping
            // after state is saved throws IllegalStateException.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    if (isAdded) {
                        // When returning to an earlier screen, store the choice and pop back to the first entry
                        if (sharedViewModel.isReturning()) {
                            saveSelection(selectedServer)
                            requireActivity().supportFragmentManager.run {
                                if (!isStateSaved) {
                                    popBackStack(
                                        getBackStackEntryAt(0).id,
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    )
                                }
                            }
                        } else {
                            requireActivity().supportFragmentManager.run {
                                if (!isStateSaved) {
                                    // The transaction is added to the back stack, so pressing back
                                    // returns to this list using the pop animations.
                                    beginTransaction()
                                        .setCustomAnimations(
                                            R.anim.fade_in,
                                            R.anim.fade_out,
                                            R.anim.pop_fade_in,
                                            R.anim.pop_fade_out
                                        )
                                        .replace(R.id.fragment_container, newFragment)
                                        .addToBackStack(null)
                                        .commit()
                                }
                            }
                        }
                    }
                },
                500
            )
        }
    }

    private fun updateServers(serverList: List<QuadaFenResponseItem>) {
        // A new adapter is built for each successful load. Each row receives its index and a
        // connected flag that is true when AppUtil.isPersianText accepts the title text.
        binding.adapter = ServerListAdapter(
            R.layout.server_list_item,
            serverList,
            serverViewModel
        ) { itemBinding: ServerAdsBinding, position: Int ->
            itemBinding.position = position
            itemBinding.connected =
                AppUtil.isPersianText(binding.titleText.text.toString())
        }
        serverViewModel.servers.clear()
        // Copies from serverState's current value rather than from the serverList argument, so
        // both !! operators require that value and its data to be non-null.
        serverViewModel.servers.addAll(serverViewModel.serverState.value!!.data!!)
    }

    private fun saveSelection(serverItem: QuadaFenResponseItem) {
        sharedViewModel.saveSelection(
            serverItem.id!!,
            serverItem.location!!,
            serverItem.persianLocation!!,
            serverItem.flag!!
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any later use of binding throws.
        _binding = null
    }
}
