package com.dorsavik.vpn.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.vpn.Resource
import app.vpn.VpnRepository
import com.dorsavik.vpn.dto.QuadaFenResponse.QuadaFenResponseItem
import com.dorsavik.vpn.util.LiveEvent

/**
 * The server picker (ServerListFragment): loads the selective locations once it is created and
 * turns the row, back and add/empty clicks into events.
 */
class ServerListViewModel(private val repository: VpnRepository) : ViewModel() {
    /** The rows as the fragment last received them; their selected flags mark the chosen row. */
    val servers = mutableListOf<QuadaFenResponseItem>()
    val serverState = MutableLiveData<Resource<List<QuadaFenResponseItem>>>()
    /** True when the list arrived empty: the add button and the empty text show instead of it. */
    @get:JvmName("getIsEmpty")
    val isEmpty = MutableLiveData(false)
    val errorState = MutableLiveData(false)
    val selectedPosition = LiveEvent<Int>()
    val backEvent = LiveEvent<Unit>()

    init {
        loadServers()
    }

    /** GET selective-list; the reply goes to serverState. */
    fun loadServers() {
        errorState.value = false
        serverState.value = Resource.loading()
        repository.fetchSelectiveList { resource ->
            if (resource.status == Resource.Status.SUCCESS) {
                isEmpty.value = resource.data.isNullOrEmpty()
            }
            serverState.value = resource
        }
    }

    fun onItemClick(position: Int) {
        selectedPosition.value = position
    }

    fun onBackClick() {
        backEvent.value = Unit
    }

    /** The add button and the empty text ask for the list again. */
    fun onAddClick() {
        loadServers()
    }
}
