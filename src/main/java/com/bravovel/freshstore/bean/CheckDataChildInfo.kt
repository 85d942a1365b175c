package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * The checkout summary the server returns for the cart's selected lines; passed between screens
 * in a bundle, so it is Serializable.
 */
class CheckDataChildInfo : Serializable
