/*
 * Classification row data; the three-argument constructor stamps modifyTime with the current clock
 * time.
 */
package com.zenrefen.tomatotimetracker.database

import androidx.annotation.Keep

@Keep
data class Classification(
    val cid: Int,
    val name: String?,
    val sortJson: String?,
    var modifyTime: Long
) {
    constructor(cid: Int, name: String?, sortJson: String?) : this(cid, name, sortJson, System.currentTimeMillis())
}
