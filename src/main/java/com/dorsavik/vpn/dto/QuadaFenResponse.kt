package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName as c_2

/**
 * The list subclass keeps the concrete item type for deserializing a bare array of items.
 */
class QuadaFenResponse : ArrayList<QuadaFenResponse.QuadaFenResponseItem>(){
    /**
     * selected is part of the data class constructor, so it takes part in equals, which drives
     * contains, indexOf and remove.
     */
    data class QuadaFenResponseItem(
        @field:c_2("id") val id: Long?,
        @field:c_2("location") val location: String?,
        @field:c_2("persianLocation") val persianLocation: String?,
        @field:c_2("flag") val flag: String?,
        @field:c_2("isActive") val isActive: Boolean? = null,
        @kotlin.jvm.Transient var selected: Boolean = false
    )

    override fun contains(element: QuadaFenResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: QuadaFenResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: QuadaFenResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: QuadaFenResponseItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): QuadaFenResponseItem {
        return super.removeAt(index)
    }
}
