/*
 * Turns a string into an InetAddress in one of three ways: a DNS lookup of a host name, parsing of
 * a literal IP address, or a lookup of the host part of a URL.
 */
package com.amazon.avod.sonarclientsdk.platform.util

import com.google.common.net.InetAddresses
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.URL
import java.net.UnknownHostException

class InetAddressUtil {

    @Throws(UnknownHostException::class)
    fun getInetAddressFromHostName(serverName: String): InetAddress {
        return InetAddress.getByName(serverName)
    }

    /**
     * Guava's forString only parses the text and never does a DNS lookup; anything that is not an
     * IP literal is rejected with IllegalArgumentException.
     */
    fun getInetAddressFromIpAddress(serverIpAddress: String): InetAddress {
        return InetAddresses.forString(serverIpAddress)
    }

    @Throws(MalformedURLException::class, UnknownHostException::class)
    fun getInetAddressFromEndpoint(endPoint: String): InetAddress {
        val url = URL(endPoint)
        return InetAddress.getByName(url.host)
    }
}
