package ctf;

import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**Used to define your own battleclasses for CTF.
 *
 */
public abstract class CTFBattleClass {
   
   private Player thisPlayer;
   private Player lastDamager;
   private boolean initcomplete=false;
   private boolean disposed=false;
   
   //Internal stuff
   ItemStack[] armor=null;
   ItemStack[] equipment=null;
   ArrayList<UUID> explosions=new ArrayList<UUID>();
   private ArrayList<TickTimer> timers=new ArrayList<TickTimer>();
   private World currentworld=null;
   
   protected CTFBattleClass(){
   }
   
   /**Armor of the class; the first four stacks are used, null entries become empty stacks.*/
   public abstract ItemStack[] getArmor();
   /**Equipment of the class; null entries become empty stacks.*/
   public abstract ItemStack[] getEquipment();
   /**Called when a enemy is slain by the player.*/
   public abstract void onPlayerKill(Player player);
   /**Called when player themselves are slain.*/
   public abstract void onDefeat(Player player);
   /**For modifying player damage towards everything.*/
   public abstract void onEntityHit(Entity entity,DamageState entitystate,CancelState playeratkstate,DamageType damagetype);
   /**Called when the player takes damage.*/
   public abstract void onGetHit(Entity damager,double totaldamage,DamageType damagetype);
   /**Right click event hook.*/
   public abstract void onEntityRightClick(Entity entity);
   /**Right click event hook.*/
   public abstract void onBlockRightClick(Block block);
   /**Left click event hook.*/
   public abstract void onBlockLeftClick(Block block);
   /**Right click event hook.*/
   public abstract void onAirRightClick();
   /**Left click event hook.*/
   public abstract void onAirLeftClick();
   /**Item drop event hook.*/
   public abstract void onDropItem(ItemStack item);
   /**Called when a registered explosion is created.*/
   public abstract void onExplosionCreated(int explosionId,Block[] blocks,CancelState cancelstate);
   /**Called when the class is loaded to prepare instance.*/
   public abstract void onInitialization();
   
   /**Used to obtain the team of the player instance.*/
   public final Team getPlayerTeam(Player player){
      return CTFPLUGIN.getGameHandler().getPlayerTeam(player,false);
   }
   /**Used to spawn entities in the game world, removed again after the given delay.*/
   public final Entity spawnEntity(Location loc,EntityType type,int removetick) throws InstanceDisposedException{
      if(!disposed)
         return CTFPLUGIN.addSpawnedEntity(CTFPLUGIN.getGameHandler().getGameMap().getWorld().spawnEntity(fixLoc(loc),type),removetick);
      else throw new InstanceDisposedException();
   }
   /**Used to spawn creatures in the game world, removed again after the given delay.*/
   public final LivingEntity spawnCreature(Location loc,CreatureType type,int removetick) throws InstanceDisposedException{
      // The disposed check is inside spawnCreature0, so fixLoc has already changed loc's world
      // before a disposed instance throws.
      return CTFPLUGIN.addSpawnedEntity(spawnCreature0(fixLoc(loc),type),removetick);
   }
   /**Used to spawn an arrow with shooter set to the current player instance.
    */
   public final Arrow spawnArrow(Location loc,Vector dir,float speed,float spread,int removetick) throws InstanceDisposedException{
      if(!disposed)
      {
         Arrow arrow=CTFPLUGIN.addSpawnedEntity(CTFPLUGIN.getGameHandler().getGameMap().getWorld().spawnArrow(fixLoc(loc),dir,speed,spread),removetick);
         arrow.setShooter(thisPlayer);
         return arrow;
      }
      else throw new InstanceDisposedException();
   }
   /**Used to drop items.*/
   public final Item dropItem(Location loc,ItemStack item,int removetick) throws InstanceDisposedException{
      if(!disposed)
         return CTFPLUGIN.addSpawnedEntity(CTFPLUGIN.getGameHandler().getGameMap().getWorld().dropItem(fixLoc(loc),item),removetick);
      else throw new InstanceDisposedException();
   }
   /**Used to drop items naturally.*/
   public final Item dropItemNaturally(Location loc,ItemStack item,int removetick) throws InstanceDisposedException{
      if(!disposed)
         return CTFPLUGIN.addSpawnedEntity(CTFPLUGIN.getGameHandler().getGameMap().getWorld().dropItemNaturally(fixLoc(loc),item),removetick);
      else throw new InstanceDisposedException();
   }
   /**Used to create an explosion that is tracked for this instance.
    * @return The internal ID of the explosion.
    */
   public final int createExplosion(Location loc,float power) throws InstanceDisposedException{
      if(!disposed)
      {
         // The UUID is recorded for this instance, and callers get only the int from computeInt.
         // onExplosionCreated0 removes the UUID again when the explosion is reported.
         UUID initID=CTFPLUGIN.getGameHandler().createExplosion(this,fixLoc(loc),power);
         explosions.add(initID);
         return CTFPLUGIN.computeInt(initID);
      }
      else
         throw new InstanceDisposedException();
   }
   
   /**Register a repeating timer. Delays below 1 tick are raised to 1.
    * @return The registered timer.
    */
   public final TickTimer registerNewRepeatingTask(Runnable runnable,int tickdelay) throws InstanceDisposedException{
      if(!disposed)
      {
         // Zero and negative delays become 1, so a delay of -5 runs every tick.
         if(tickdelay<=0)
            tickdelay=1;
         TickTimer timer=CTFPLUGIN.startTask(runnable,tickdelay,this);
         timers.add(timer);
         return timer;
      }
      else throw new InstanceDisposedException();
   }
   
   /**Get the currently registered timers.*/
   public final TickTimer[] getRegisteredTimers() throws InstanceDisposedException{
      if(!disposed)
         return timers.toArray(new TickTimer[timers.size()]);
      else throw new InstanceDisposedException();
   }
   
   /**Register to use bukkit event firing. The instance must implement Listener.
    * @throws UnsupportedOperationException */
   @Deprecated
   public final void registerBukkitHandler() throws UnsupportedOperationException{
      try{
         // The cast fails when the subclass doesn't implement Listener. That failure becomes an
         // UnsupportedOperationException.
         Bukkit.getServer().getPluginManager().registerEvents((Listener)this,CTFPLUGIN.getInstance());
      }
      catch(ClassCastException e){
         throw new UnsupportedOperationException("Listener not implemented");
      }
   }
   
   /**Unregister this class from using bukkit events. The instance must implement Listener.
    * @throws UnsupportedOperationException */
   @Deprecated
   public final void unregisterBukkitHandler() throws UnsupportedOperationException{
      try{
         HandlerList.unregisterAll((Listener)this);
      }
      catch(ClassCastException e){
         throw new UnsupportedOperationException("Listener not implemented");
      }
   }
   
   /**Modify a block and have it reverted once a timer runs out. Timer values is in ticks(1/20th of the second).*/
   public final void modifyBlock(Block block,Material type,byte data,int tickduration) throws InstanceDisposedException{
      if(!disposed)
         CTFPLUGIN.modifyBlock(block,tickduration,type,data);
      else
         throw new InstanceDisposedException();
   }
   
   /**Set a block back to what it was.*/
   public final void resetBlock(Block block) throws InstanceDisposedException{
      if(!disposed)
         CTFPLUGIN.resetBlock(block);
      else throw new InstanceDisposedException();
   }
   
   /**Get the current world that gameplay exists in.*/
   public final World getGameWorld(){
      // Not guarded by disposed: after dispose this returns null instead of throwing.
      return currentworld;
   }
   
   //Internal
   public final void setDamager(Player player){}
   
   /**Get the last damager to this player.*/
   public final Player getLastDamager() throws InstanceDisposedException{
      if(!disposed)
         return lastDamager;
      else
         throw new InstanceDisposedException();
   }
   
   /**Get the player that owns this instance.*/
   public final Player getPlayer() throws InstanceDisposedException{
      if(!disposed)
         return thisPlayer;
      else
         throw new InstanceDisposedException();
   }
   
   //Methods for internal use
   final void onPlayerKill0(Player player) throws InstanceDisposedException{
      if(!disposed)
      {
         // Exceptions from subclass hooks are printed and swallowed so they never reach the
         // caller.
         try{onPlayerKill(player);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onDefeat0() throws InstanceDisposedException{
      if(!disposed)
      {
         // The hook gets the last damager, which is then cleared so a later defeat can't report a
         // stale killer.
         try{onDefeat(lastDamager);}catch(Exception e){e.printStackTrace();}
         this.lastDamager=null;
      }
      else
         throw new InstanceDisposedException();
   }
   final void onEntityHit0(Entity damagetaker,DamageState defaultdmg,CancelState cancelstate,DamageType damagetype) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onEntityHit(damagetaker,defaultdmg,cancelstate,damagetype);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onGetHit0(Entity damager,double finaldamage,DamageType damagetype) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onGetHit(damager,finaldamage,damagetype);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onEntityRightClick0(Entity clicked) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onEntityRightClick(clicked);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onBlockRightClick0(Block clicked) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onBlockRightClick(clicked);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onBlockLeftClick0(Block clicked) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onBlockLeftClick(clicked);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onAirRightClick0() throws InstanceDisposedException{
      if(!disposed)
      {
         try{onAirRightClick();}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onAirLeftClick0() throws InstanceDisposedException{
      if(!disposed)
      {
         try{onAirLeftClick();}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   final void onDropItem0(ItemStack item) throws InstanceDisposedException{
      if(!disposed)
      {
         try{onDropItem(item);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   
   final void onExplosionCreated0(UUID initID,Block[] blocksexploded,CancelState cancelstate) throws InstanceDisposedException{
      if(!disposed)
      {
         // After removal, hasExplosionId is false for this explosion and it no longer counts in
         // noExplosionsLeft.
         explosions.remove(initID);  //Consume explosion now that it's been added
         try{onExplosionCreated(CTFPLUGIN.computeInt(initID),blocksexploded,cancelstate);}catch(Exception e){e.printStackTrace();}
      }
      else
         throw new InstanceDisposedException();
   }
   
   /**
    * Runs only once per instance: a second call, or any call after dispose, does nothing. The
    * player and world are set before the hook runs so that onInitialization can already use
    * getPlayer and getGameWorld.
    */
   final void onInitialization0(Player player) throws Exception{
      if(!disposed && !initcomplete)
      {
         this.thisPlayer=player;
         this.currentworld=CTFPLUGIN.getGameHandler().getGameMap().getWorld();
         
         onInitialization();
         //Clear out invalid itemstacks and make ones that got set untouchable
         ItemStack[] transitstacks=null;
         ItemStack[] classitemstacks;
         // A throwing getArmor is treated like a null result, which gives four empty stacks.
         try{transitstacks=getArmor();}catch(Exception e){transitstacks=null;e.printStackTrace();}
         if(transitstacks!=null)
         {
            classitemstacks=new ItemStack[4];
            // Always reads exactly four entries, so getArmor must return at least four. A shorter
            // array throws out of this method and leaves initcomplete false.
            for(int i=0;i<classitemstacks.length;i++)
            {
               if(transitstacks[i]!=null)
                  classitemstacks[i]=CTFPLUGIN.getUnbreakable(transitstacks[i].clone());
               else
                  classitemstacks[i]=CTFPLUGIN.emptystack.clone();
            }
            armor=classitemstacks;
         }
         else
            armor=new ItemStack[]{CTFPLUGIN.emptystack.clone(),CTFPLUGIN.emptystack.clone(),CTFPLUGIN.emptystack.clone(),CTFPLUGIN.emptystack.clone()};
         //Equipment
         try{transitstacks=getEquipment();}catch(Exception e){transitstacks=null;e.printStackTrace();}
         if(transitstacks!=null)
         {
            classitemstacks=new ItemStack[transitstacks.length];
            for(int i=0;i<classitemstacks.length;i++)
            {
               if(transitstacks[i]!=null)
                  classitemstacks[i]=transitstacks[i].clone();
               else
                  classitemstacks[i]=CTFPLUGIN.emptystack.clone();
            }
            equipment=classitemstacks;
         }
         else
            equipment=new ItemStack[]{};
         //Hand them to the player; setArmorContents takes boots first
         player.getInventory().setArmorContents(new ItemStack[]{armor[3],armor[2],armor[1],armor[0]});
         for(int i=0;i<equipment.length;i++)
            player.getInventory().setItem(i,equipment[i]);
         
         initcomplete=true;
      }
   }
   
   final boolean hasExplosionId(UUID checkid){
      if(!disposed)
         return explosions.contains(checkid);
      else return false;
   }
   final boolean noExplosionsLeft(){
      if(!disposed)
      {
         // A disposed instance also reports no explosions left.
         if(explosions.size()==0)
            return true;
         else
            return false;
      }
      else return true;
   }
   
   final void setLastDamager(Player player){
      if(!disposed)
         lastDamager=player;
   }
   
   final void removeTimer(TickTimer remove){
      timers.remove(remove);
   }
   
   /**
    * Changes the caller's Location in place: its world is replaced by the game world and the same
    * object is returned.
    */
   private final Location fixLoc(Location loc){
      loc.setWorld(this.currentworld);
      return loc;
   }
   
   final void dispose(){
      if(!disposed)
      {
         try{
            // Cancels from a copy, so the loop still works if cancelTask calls removeTimer on this
            // list.
            TickTimer[] list=timers.toArray(new TickTimer[timers.size()]);
            for(int i=0;i<list.length;i++)
               list[i].cancelTask();
         }
         catch(java.lang.NullPointerException e){}
         catch(Exception e){e.printStackTrace();}
         
         // Every reference is dropped and disposed is set last. Guarded methods then throw, and
         // hasExplosionId and noExplosionsLeft give fixed answers.
         timers.clear();timers=null;thisPlayer=null;lastDamager=null;
         armor=null;equipment=null;explosions.clear();explosions=null;currentworld=null;
         
         disposed=true;
      }
   }
   
   //Overriding some common methods.
   @Override
   @Deprecated
   protected final Void clone(){
      return null;
   }
   
   @Override
   @Deprecated
   protected final void finalize() throws Throwable{
      //dispose whatever I was doing
      this.dispose();
      super.finalize();
   }
   
   //Spawns through the deprecated CreatureType API
   private final LivingEntity spawnCreature0(Location loc,CreatureType type) throws InstanceDisposedException{
      if(!disposed)
         return CTFPLUGIN.getGameHandler().getGameMap().getWorld().spawnCreature(loc,type);
      else throw new InstanceDisposedException();
   }
}
