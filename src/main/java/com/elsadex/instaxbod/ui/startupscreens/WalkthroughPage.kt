package com.elsadex.instaxbod.ui.startupscreens

/**
 * The pages of the consent walkthrough, in their order. The name travels in the start intent.
 */
enum class WalkthroughPage {
    TERMS_OF_USE, REGION_SELECTION, LOG_COLLECTION_DESCRIPTION, PRIVACY_POLICY
}
