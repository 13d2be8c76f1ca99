/*
 * Three serializable member roles, each carrying an Arabic display label.
 */
package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

@Serializable
enum class MemberRole(val labelAr: String) { OWNER("مالك"), READER("قارئ"), COLLECTOR("محصّل") }
