/*
 * Hooks badge glyphs, tier suffixes and Hypixel stats suffixes into the game client's name
 * rendering. The constructor resolves game members through BadgeBindings, builds the presentation
 * around a Choices callback, and defines or reuses a relay class in the bridge's class loader.
 * activate installs hooks through instrumentation and binds dispatch into the relay, so hooked
 * game code then reaches this object by action name. Settings, lookup and the world generation are
 * shared state read by choice and the remote queries, and changes to them clear resolved badges.
 * detach is terminal: it unbinds the relay, restores installed classes, retires the pack and makes
 * later non-null registrations throw.
 */
package neutron.adapter.common.badges;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import neutron.spi.NameResolver;
import neutron.spi.port.BadgePresence;
import neutron.spi.port.HypixelTabRows;
import neutron.spi.port.HypixelTabStats;
import neutron.spi.port.LocalEmotes;
import neutron.spi.port.TierDisplayAccess;

public final class BadgeAdapter implements BadgePresence,HypixelTabStats{
private final BadgePresentation badges;
private final BadgeHooks hooks;
private final ClassLoader gameLoader;
private BadgeInstallation installation;
/**
 * @param nickHider Whether Nick Hider is enabled. While true badges are not painted.
 */
public record Settings(boolean tab,boolean head,boolean nickHider,boolean showOwn,String style){}
private final BadgePack.Retirement retirement=new BadgePack.Retirement();
private final BadgePack pack;
private final Consumer<Throwable>packFailure;
private final BadgeIdentity identity;
private final Object client;
private final Object normal;
private final neutron.spi.ClientThread thread;
private final MethodHandle visual;
private final MethodHandle bind;
private ModernBadgeAccounts accounts;
private Lookup lookup;
private HypixelTabStats.Decoration stats;
private TierDisplayAccess.Decoration tiers;
/**
 * Handed out through feature; decorate still accepts null after detach so callers can clear their
 * callback, but a non-null one then throws.
 */
private final TierDisplayAccess tierDisplay=new TierDisplayAccess(){
public void decorate(Decoration tiers){
if(tiers!=null&&detached)throw new IllegalStateException("Tier display detached");
BadgeAdapter.this.tiers=tiers;
}

public String fetch(java.net.URI profile){
return TierProfiles.fetch(profile);
}
};
private Object level;
private Object connection;
/**
 * Incremented by worldGeneration and passed to lookup queries, so results resolved for an earlier
 * world or connection are keyed apart from current ones.
 */
private long generation;
private boolean active;
private boolean detached;
private Settings settings=new Settings(false,false,false,false,"Classic");

public BadgeAdapter(String release,NameResolver names,ClassLoader loader,Object client,neutron.spi.ClientThread thread,Path sessionDirectory,Consumer<Throwable>packFailure)throws ReflectiveOperationException,IOException{
this.client=client;
gameLoader=loader;
hooks=new BadgeHooks(release,names);
this.thread=thread;
this.packFailure=Objects.requireNonNull(packFailure);
BadgeBindings b=new BadgeBindings(release,names,loader);
identity=new BadgeIdentity(release,b,client);
BadgeGlyphs glyphs=new BadgeGlyphs(release,b,client);
// tab and head return a glyph index or -1. decorate appends the tier suffix for both surfaces,
// then the stats suffix for tab rows only, so a tab name ends up as name, tier, stats; a null or
// empty suffix leaves the text unchanged.
badges=new BadgePresentation(new BadgePresentation.Choices(){public int tab(Object row,Object name){return choice(true,row,name);}
public int head(Object player,Object name){return choice(false,player,name);}public Object decorate(boolean tab,Object player,Object name,boolean visible){Object t=name;
if(name!=null&&tiers!=null){UUID id=identity.tierSubject(tab,player);String suffix=id==null?null:tiers.suffix(id,tab,visible);if(suffix!=null&&!suffix.isEmpty())t=glyphs.suffix(t,suffix);}
if(tab&&stats!=null&&name!=null){String suffix=identity.statsSuffix(stats,player,name,visible);if(suffix!=null&&!suffix.isEmpty())t=glyphs.suffix(t,suffix);}
return t;}
},glyphs);
normal=BadgeBindings.call(b.staticField("net/minecraft/client/gui/Font$DisplayMode#NORMAL"));
// Only releases 26.3 and 26.4 resolve this handle; on every other release it stays null.
visual=release.equals("26.3")||release.equals("26.4")?b.method("net/minecraft/network/chat/Component#getVisualOrderText()Lnet/minecraft/util/FormattedCharSequence;"):null;
Class<?> anchor=Class.forName("neutron.bridge.Bridge",false,loader);
// Locking the shared anchor class keeps two adapters from both reaching defineClass, since
// defining the same class name twice in one loader throws a LinkageError.
synchronized(anchor){
String name="neutron.bridge.BadgeRelay";
Class<?>relay;
try{
relay=Class.forName(name,false,anchor.getClassLoader());
}catch(ClassNotFoundException e){
try(var in=BadgeAdapter.class.getResourceAsStream("/neutron/bridge/BadgeRelay.class")){
if(in==null)throw new IOException("Missing badge relay",e);
// A private lookup in the anchor defines the relay in the bridge's package and loader, where
// hooked game code can see it.
relay=MethodHandles.privateLookupIn(anchor,MethodHandles.lookup()).defineClass(in.readAllBytes());}
}
bind=MethodHandles.publicLookup().findStatic(relay,"bind",MethodType.methodType(Void.TYPE,BiFunction.class));
}
pack=new BadgePack(release,b,client,sessionDirectory);
}

public void activate(Instrumentation instrumentation)throws ReflectiveOperationException,java.lang.instrument.UnmodifiableClassException{
// Each adapter can be activated once; a second call, or a call after detach, throws.
if(installation!=null||detached)throw new IllegalStateException("Badge adapter already used");
try{
installation=new BadgeInstallation(instrumentation,hooks,gameLoader);
installation.install();
// From here on, hooked game code routes every call through dispatch.
BadgeBindings.call(bind,(java.util.function.BiFunction<String,Object[],Object>)this::dispatch);
active=true;
if(settings.tab()||settings.head())pack.request(packFailure);
}catch(ClassNotFoundException|RuntimeException|Error|java.lang.instrument.UnmodifiableClassException failure){
try{
detach();
}catch(RuntimeException|Error|java.lang.instrument.UnmodifiableClassException rollback){
failure.addSuppressed(rollback);
}
throw failure;
}}

void accounts(ModernBadgeAccounts value){
accounts=value;
}

/**
 * Applies one whole configuration change, then updates the attached accounts with the local id
 * when broadcasting, or with null otherwise.
 */
public void configure(boolean tab,boolean head,boolean nickHider,boolean showOwn,String style,boolean broadcast){
settings(new Settings(tab,head,nickHider,showOwn,style));
if(accounts!=null)accounts.update(broadcast?localId():null);
}

public void settings(Settings value){
Objects.requireNonNull(value);
// Records compare by component, so reapplying identical settings keeps the cached badges.
if(!value.equals(settings))badges.clearWorld();
settings=value;
// The pack is requested only while active and when at least one surface shows badges; pack
// failures go to packFailure.
if(active&&(settings.tab()||settings.head()))pack.request(packFailure);
}

/**
 * Generations advance whenever the visible world or connection changes, clearing badges
 * resolved for the previous one.
 */
public long worldGeneration(){
Object nextLevel=identity.world();
Object nextConnection=identity.connection();
// Reference comparison: a new world or connection object advances the generation even if it equals
// the old one.
if(nextLevel!=level||nextConnection!=connection){
level=nextLevel;
connection=nextConnection;
generation++;
badges.clearWorld();
}
return generation;
}

private int choice(boolean tab,Object player,Object name){
// -1 means no badge: no lookup, nick hider on, or the surface being drawn is turned off. This
// reads the stored generation without refreshing it; dispatch refreshes it before row actions.
if(lookup==null||settings.nickHider||(tab?!settings.tab:!settings.head))return -1;
UUID id=identity.visible(tab,player,name);
return id==null?-1:BadgePresentation.glyph(lookup.badge(generation,id,settings.showOwn),settings.style);
}

public record RemoteOutfit(UUID id,Map<String,String>selection){}

RemoteOutfit remote(Object player){
if(lookup==null||detached||settings.nickHider)return null;
long generation=worldGeneration();
UUID id=identity.visiblePlayer(player);
return id==null?null:new RemoteOutfit(id,lookup.cosmetics(generation,id));
}

public record RemotePlayer(long world,UUID id){
/**
 * A pose is sampled only if the player still resolves to the same generation and id; extracted (5,
 * id) against current (6, id) after a world change gives null.
 */
LocalEmotes.Pose sample(RemotePlayer current,Lookup lookup){
return this.equals(current)?lookup.emotePose(world,id):null;
}
}

RemotePlayer remotePlayer(Object player){
if(lookup==null||detached||settings.nickHider)return null;
long generation=worldGeneration();
UUID id=identity.visibleRemotePlayer(player);
return id==null?null:new RemotePlayer(generation,id);
}

LocalEmotes.Pose emotePose(RemotePlayer extracted,Object player){
// remotePlayer returns null when there is no lookup, so equals fails and lookup is never
// dereferenced.
return extracted.sample(remotePlayer(player),lookup);
}

public UUID localId(){
return identity.localId();
}

public void setLookup(Lookup value){
if(value!=null&&detached)throw new IllegalStateException("Badge adapter detached");
lookup=value;
// Cached glyphs came from the previous lookup, so they are dropped even when the value is null.
badges.clearWorld();
}

public void decorate(HypixelTabStats.Decoration callback){
if(callback!=null&&detached)throw new IllegalStateException("Tab adapter detached");
stats=callback;
}

public HypixelTabStats.Response fetch(UUID id,String key){
return HypixelPlayerProfiles.fetch(id,key);
}

public <T>Optional<T> feature(Class<T>type){
// Tier display is served by its own object, and the adapter itself serves three interfaces; any
// other type gives an empty Optional.
if(type==TierDisplayAccess.class)return Optional.of(type.cast(tierDisplay));
return type==BadgePresence.class||type==HypixelTabRows.class||type==HypixelTabStats.class?Optional.of(type.cast(this)):Optional.empty();
}

private Object dispatch(String action,Object[]args){
if(action.equals("pack"))return pack.contribute(args[1],(List)args[0]);
if(action.equals("reload")){
// Reloads for another client, or before the pack was requested, pass through untouched. Otherwise
// invalidate returns a ticket that is applied on the client thread once the reload future
// completes without error, and only if still active.
if(args[1]==client&&pack.requested()){
long ticket=badges.invalidate();
((CompletableFuture<?>)args[0]).whenComplete((ignored,error)->{
if(error==null)thread.submit(()->{
if(active)badges.applied(ticket);
});
});
}
// The caller's future is always returned unchanged, so the game's reload proceeds normally.
return args[0];
}
// Every other action first refreshes the generation, so badges from a previous world are cleared
// before the row is drawn.
worldGeneration();
Object result=switch(action){
case "row","measure","rowDraw"->badges.tab(args[1],args[0],(Map)args[2],action.equals("rowDraw"));
case "candidate"->badges.candidate(args[1],args[0]);
// With no value at index 2 the captured object is returned unmarked.
case "capture"->args[2]==null?args[0]:badges.mark(args[1],args[0]);
case "draw","queue","visualQueue"->{
extra(action,badges,normal,visual,(MethodHandle)args[0],(MethodHandle)args[1],(Object[])args[2]);
yield null;
}
default->throw new IllegalArgumentException(action);
};
return result;
}

static void extra(String action,BadgePresentation badges,Object normal,MethodHandle visual,MethodHandle make,MethodHandle submit,Object[]args){
if(action.equals("draw")){
// Only text drawn in NORMAL display mode gets an icon; other modes return without drawing.
if(args[8]!=normal)return;
Object icon=badges.icon(args[1]);
if(icon==null)return;
args[1]=icon;
// The icon is placed 10 units left of the text, so text at x 50 puts the icon at x 40; make is
// then called with the rewritten argument array.
args[2]=(Float)args[2]-10f;
args[9]=0;
BadgeBindings.call(make,args);
}else{
if(args[8]!=normal)return;
Object icon=badges.icon(args[9]);
if(icon==null)return;
Object text=action.equals("visualQueue")?BadgeBindings.call(visual,icon):icon;
// In the queue variants the icon is at index 9; visualQueue first converts it to visual-order
// text, then a new part at the shifted x is submitted alongside the original queue entry.
Object part=BadgeBindings.call(make,args[1],(Float)args[2]-10f,args[3],text,args[5],args[6],0,normal);
BadgeBindings.call(submit,args[0],part);
}}

public CompletableFuture<?> detach()throws java.lang.instrument.UnmodifiableClassException{
// Set first so registrations attempted during teardown with non-null values already throw.
detached=true;
stats=null;
tiers=null;
if(accounts!=null)accounts.close();
if(active){
active=false;
// Binding null disconnects the relay from dispatch before the hooked classes are restored.
BadgeBindings.call(bind,new Object[]{null});}
badges.invalidate();
lookup=null;
connection=null;
level=null;
// installation is null if activate never ran or failed before constructing it.
if(installation!=null){
installation.restore();
installation=null;
}
// The returned future comes from the retirement, which reloads resources without the pack and then
// retires it.
return retirement.finish(pack::reloadForRemoval,pack::retire);
}
}
