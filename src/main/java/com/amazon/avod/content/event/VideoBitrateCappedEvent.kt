package com.amazon.avod.content.event

/**
 * Class used for posting information when video bitrate is capped.
 */
internal class VideoBitrateCappedEvent(val cappedBitrateInBps: Int)
