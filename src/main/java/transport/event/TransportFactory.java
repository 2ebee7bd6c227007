/*
 * Declares how to obtain a Transport for a named stream of a given type, with or without an
 * explicit Encoding.
 */
package transport.event;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;

public interface TransportFactory {
    Transport newTransport(String name, Class type, Transformer transformer);

    Transport newTransportWithEncoding(String name, Class type, Encoding encoding, Transformer transformer);
}
