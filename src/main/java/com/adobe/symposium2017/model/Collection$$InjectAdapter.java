/*
 * Lets a Dagger object graph build a Collection and fill its injected fields. attach looks up one
 * binding for each dependency, plus the members binding of ContentElement. getDependencies reports
 * those bindings so the graph can link them. get creates a Collection through its no-argument
 * constructor and hands it to injectMembers, which copies each dependency into the object and then
 * lets the ContentElement binding fill the inherited fields. attach must run before get or
 * injectMembers, because until then every binding field is null.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Collection$$InjectAdapter 
	extends Binding<Collection>
	implements MembersInjector<Collection>,
		Provider<Collection>
{
	/**
	 * Each field holds the binding for one injected field of Collection, and all of them stay null
	 * until attach runs.
	 */
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<EntityFactory> _entityFactory;
	private Binding<FileUtils> _fileUtils;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SignalFactory> _signalFactory;
	private Binding<EntitlementService> _entitlementService;
	/**
	 * Members-only binding for the parent class, used to inject the fields that ContentElement
	 * declares.
	 */
	private Binding<ContentElement> supertype;

	public Collection$$InjectAdapter() 
	{
		// Registers under both the provider key and the members key for Collection; false marks
		// the binding as not a singleton, so each get builds a new instance.
		super( "com.adobe.symposium2017.model.Collection", 
			"members/com.adobe.symposium2017.model.Collection", 
			false, 
			com.adobe.symposium2017.model.Collection.class );
	}
	
	@SuppressWarnings("unchecked")
	@Override 
	public void attach( Linker linker ) 
	{
		// Keys are the fully qualified type names of the injected fields, matching the keys the
		// providing modules register.
		this._entityParser = 
			(Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this._entityFactory = 
			(Binding<EntityFactory>)linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this._fileUtils = 
			(Binding<FileUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this._deviceUtils = 
			(Binding<DeviceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this._signalFactory = 
			(Binding<SignalFactory>)linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this._entitlementService = 
			(Binding<EntitlementService>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader());
		this.supertype = 
			(Binding<ContentElement>)linker.requestBinding("members/com.adobe.symposium2017.model.ContentElement", com.adobe.symposium2017.model.Collection.class, getClass().getClassLoader(), false, true);
	}
	
	
	@Override
	public void getDependencies( Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings )
	{
		// Every binding goes into the members set because only injectMembers uses them; get needs
		// nothing beyond the no-argument constructor.
		injectMembersBindings.add(this._entityParser);
		injectMembersBindings.add(this._entityFactory);
		injectMembersBindings.add(this._fileUtils);
		injectMembersBindings.add(this._deviceUtils);
		injectMembersBindings.add(this._signalFactory);
		injectMembersBindings.add(this._entitlementService);
		injectMembersBindings.add(this.supertype);
	}
	
	@Override
	public com.adobe.symposium2017.model.Collection get( )
	{
		// A new object on each call; its injected fields stay null until injectMembers runs on the
		// next line.
		com.adobe.symposium2017.model.Collection result = new com.adobe.symposium2017.model.Collection();
		injectMembers(result);
		return result;
	}
	
	
	@Override
	public void injectMembers(com.adobe.symposium2017.model.Collection object)
	{
		// Fields are assigned directly, so they must stay package-visible in Collection; the
		// supertype call after them fills the inherited fields.
		object._entityParser = this._entityParser.get();
		object._entityFactory = this._entityFactory.get();
		object._fileUtils = this._fileUtils.get();
		object._deviceUtils = this._deviceUtils.get();
		object._signalFactory = this._signalFactory.get();
		object._entitlementService = this._entitlementService.get();
		supertype.injectMembers(object);
	}

}
