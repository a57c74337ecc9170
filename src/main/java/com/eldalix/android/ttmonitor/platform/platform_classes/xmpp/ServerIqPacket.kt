/*
 * Builds an IQ stanza whose child element takes its name and namespace from the constructor,
 * closes the opening tag, then carries the supplied XML string unchanged as content.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.xmpp

import org.jivesoftware.smack.packet.IQ

class ServerIqPacket(private val childElementXml: String, unusedText: String, childElementName: String, childElementNamespace: String) : IQ(childElementName, childElementNamespace) {

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        xml.append(childElementXml)
        return xml
    }
}
