/*
 * Builds and fills CardTemplate instances for the injector. attach looks up the bindings for the
 * parser and for Entity's members. get creates a template with the no-argument constructor and
 * passes it to injectMembers, which sets the parser and then lets the Entity binding fill the
 * inherited fields. attach must run before get or injectMembers, because both bindings start out
 * null.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for CardTemplate
 */
public final class CardTemplate$$InjectAdapter extends Binding<CardTemplate>  implements
        Provider<CardTemplate>, MembersInjector<CardTemplate> {
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<Entity> supertype;
    public CardTemplate$$InjectAdapter() {
        // The second key carries the "members/" prefix used for member injection, and false marks
        // the binding as not a singleton, so each get builds a new template.
        super("com.adobe.symposium2017.model.CardTemplate", "members/com.adobe.symposium2017.model.CardTemplate",
                false,
                CardTemplate.class);
    }
    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<com.adobe.symposium2017.utils.EntityDeliveryServiceParser>)
                linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", CardTemplate.class,
                        getClass().getClassLoader());
        supertype = (Binding<Entity>) linker.requestBinding("members/com.adobe.symposium2017.model.Entity",
                CardTemplate.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entityParser);
        // Both go only into injectMembersBindings, since constructing a template needs nothing
        // injected.
        injectMembersBindings.add(supertype);
    }

    @Override
    public CardTemplate get() {
        CardTemplate result = new CardTemplate();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CardTemplate object) {
        // The template's own field is set first, then the Entity binding fills the inherited
        // members.
        object._entityParser = _entityParser.get();
        supertype.injectMembers(object);
    }
}
