package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.symposium2017.model.Publication}'s constructor and members,
 * including the supertype members of {@code com.adobe.symposium2017.model.Entity}.
 */
public final class Publication$$InjectAdapter extends Binding<Publication> implements MembersInjector<Publication>, Provider<Publication> {
    /**
     * One binding for each injected field of Publication, plus one for Entity's members.
     */
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<Entity> supertype;

    public Publication$$InjectAdapter() {
        // Registered under both the type key and the members key. The flag is false, so each get
        // builds a new Publication.
        super("com.adobe.symposium2017.model.Publication", "members/com.adobe.symposium2017.model.Publication", false, Publication.class);
    }

    /**
     * Attach injections using later-stage {@code Linker#requestBinding} calls.
     *
     * @param linker The linker.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
        // Only Entity's members are injected through this binding. Publication itself is
        // constructed in get.
        supertype = (Binding<Entity>) linker.requestBinding("members/com.adobe.symposium2017.model.Entity", Publication.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Add this binding's direct dependencies to the given set.
     *
     * @param getBindings     The list of dependencies from a {@code Binding#get} method.
     * @param injectMembersBindings The list of dependencies from a {@code Binding#injectMembers} method.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns a newly-created {@code Publication} with its members injected.
     */
    @Override
    public Publication get() {
        Publication result = new Publication();
        // Uses the no-arg constructor, so the instance carries no descriptor data until it is
        // updated or loaded.
        injectMembers(result);
        return result;
    }

    /**
     * Injects the member fields of {@code Publication}, then the supertype's members.
     *
     * @param object An object whose members should be injected.
     */
    @Override
    public void injectMembers(Publication object) {
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        // Publication's own fields are injected first, then Entity's.
        supertype.injectMembers(object);
    }
}
