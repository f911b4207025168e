/*
 * Part of the stand-in for the data framework (not served by any registry): a new type of the
 * in-memory database, which creates one item from its options.
 */
package com.im.df.memory;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.support.DFNewType;
import com.im.df.api.support.DFNewTypeOptions;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

final class MemNewType<T extends DFItem, O extends DFNewTypeOptions> implements DFNewType<T> {

    private final O options;
    private final Class<?>[] itemClasses;
    private final Function<O, T> factory;

    MemNewType(O options, Class<?>[] itemClasses, Function<O, T> factory) {
        this.options = options;
        this.itemClasses = itemClasses;
        this.factory = factory;
    }

    @Override
    public DFNewTypeOptions getOptions() {
        return options;
    }

    @Override
    public Class<?>[] getItemClasses() {
        return itemClasses;
    }

    @Override
    public Collection<T> create(DFEnvironmentRW env) {
        return List.of(factory.apply(options));
    }
}
