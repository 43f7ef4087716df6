package com.pelnobex.campusm.util

/**
 * Data class that contains the information required for updating user
 */
data class PersonUpdateDetails(
    val newPassword: String?,
    val emailAddress: String?,
    val firstName: String?,
    val surname: String?
)
