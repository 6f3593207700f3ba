package com.dradator.shopcore.model

import java.io.Serializable

/**
 * A video shown with the pictures of the preview gallery.
 */
class VideoEntity : Serializable
