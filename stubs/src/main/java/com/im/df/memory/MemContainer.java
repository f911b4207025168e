/*
 * Part of the stand-in for the data framework (not served by any registry): a container of the
 * in-memory database. A change fires the container's property on its owner, with the old and the
 * new items.
 */
package com.im.df.memory;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.support.DFNewType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class MemContainer<T extends DFItem> implements DFContainer<T> {

    private final MemItem<?> owner;
    private final String property;
    private final Supplier<List<DFNewType<T>>> newTypes;
    private final List<T> items = new ArrayList<>();

    MemContainer(MemItem<?> owner, String property, Supplier<List<DFNewType<T>>> newTypes) {
        this.owner = owner;
        this.property = property;
        this.newTypes = newTypes;
    }

    <I extends T> I add(I item) {
        change(() -> items.add(item));
        return item;
    }

    private void change(Runnable change) {
        List<T> old = new ArrayList<>(items);
        change.run();
        owner.firePropertyChange(property, old, new ArrayList<>(items));
    }

    private T find(Predicate<T> test) {
        return items.stream().filter(test).findFirst().orElse(null);
    }

    @Override
    public List<DFNewType<T>> getNewTypes() {
        return newTypes.get();
    }

    @Override
    public void remove(T itemToRemove, boolean destroyArtefacts, DFEnvironmentRW env) {
        if (!isDeleteAllowed(itemToRemove)) {
            throw new IllegalStateException("Cannot remove " + itemToRemove);
        }
        // Listeners of the change may still read the removed item, so it turns invalid after.
        change(() -> items.remove(itemToRemove));
        ((MemItem<?>) itemToRemove).valid = false;
    }

    @Override
    public List<String> getAllItemIds() {
        return items.stream().map(DFItem::getId).collect(Collectors.toList());
    }

    @Override
    public T findItemById(String id) {
        return find(item -> item.getId().equals(id));
    }

    @Override
    public T findItemByName(String name) {
        return find(item -> item.getName().equals(name));
    }

    @Override
    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /** Refused on a read-only schema. */
    @Override
    public boolean isDeleteAllowed(T itemToRemove) {
        return items.contains(itemToRemove) && !owner.schema.readOnly;
    }

    @Override
    public void setItemsOrder(List<? extends T> order, DFEnvironmentRW env) {
        change(() -> {
            items.clear();
            items.addAll(order);
        });
    }
}
