/*
 * Holds a list of location entries parsed by Gson from a JSON array; each entry's fields are read
 * from the keys named in SerializedName.
 */
package com.dorsavik.vpn.dto

import com.google.gson.annotations.SerializedName

class QuadaFenResponse : ArrayList<QuadaFenResponse.QuadaFenResponseItem>(){
    /**
     * Equality is generated from every constructor property, including selected, so a contains,
     * indexOf or remove with a copy whose selected differs finds no match; Gson skips selected
     * because it is transient.
     */
    data class QuadaFenResponseItem(
        @field:SerializedName("id") val id: Long?,
        @field:SerializedName("location") val location: String?,
        @field:SerializedName("persianLocation") val persianLocation: String?,
        @field:SerializedName("flag") val flag: String?,
        @field:SerializedName("isActive") val isActive: Boolean? = null,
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
