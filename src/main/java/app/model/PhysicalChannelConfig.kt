package app.model

/**
 * One physical channel, as the hidden LISTEN_PHYSICAL_CHANNEL_CONFIGURATION callback reports it:
 * whether it is the primary or a secondary serving cell, and its downlink bandwidth in kHz.
 */
data class PhysicalChannelConfig(
    val connectionStatus: Int,
    val cellBandwidthDownlinkKhz: Int,
)
