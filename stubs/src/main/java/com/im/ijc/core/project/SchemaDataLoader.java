/*
 * Stand-in for the host application's schema file loader (not served by any registry): makes each
 * .schema file a SchemaDataObject.
 */
package com.im.ijc.core.project;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataLoader;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DataLoader.class)
public final class SchemaDataLoader extends UniFileLoader {

    public SchemaDataLoader() {
        super(SchemaDataObject.class.getName());
    }

    @Override
    protected void initialize() {
        super.initialize();
        ExtensionList extensions = new ExtensionList();
        extensions.addExtension("schema");
        setExtensions(extensions);
    }

    @Override
    protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
        return new SchemaDataObject(primaryFile, this);
    }
}
