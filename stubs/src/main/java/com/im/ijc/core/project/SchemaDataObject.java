/*
 * Stand-in for the host application's schema file (not served by any registry): the data object
 * of a .schema file, whose lookup and node carry its SchemaProviderCookie.
 */
package com.im.ijc.core.project;

import com.im.df.api.DFSchemaProvider;
import com.im.df.memory.SchemaFile;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

public final class SchemaDataObject extends MultiDataObject implements SchemaProviderCookie {

    private DFSchemaProvider provider;

    public SchemaDataObject(FileObject file, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(file, loader);
        getCookieSet().add(this);
    }

    /** The provider is made, and starts loading the file, the first time it is asked for. */
    @Override
    public synchronized DFSchemaProvider getSchemaProvider(boolean create) {
        if (provider == null && create) {
            provider = new SchemaFile(getPrimaryFile(), this);
        }
        return provider;
    }

    @Override
    public DataObject getDataObject() {
        return this;
    }

    @Override
    protected Node createNodeDelegate() {
        return new DataNode(this, Children.LEAF, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
}
