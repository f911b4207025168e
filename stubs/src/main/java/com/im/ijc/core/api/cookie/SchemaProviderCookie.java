/*
 * Stand-in for the host application's cookie of schema files, also found among a schema's capabilities (not served by any registry).
 */
package com.im.ijc.core.api.cookie;

import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFCapability;

import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

public interface SchemaProviderCookie extends Node.Cookie, DFCapability {

    /** With create false, null until a provider has been made. */
    DFSchemaProvider getSchemaProvider(boolean create);

    DataObject getDataObject();
}
