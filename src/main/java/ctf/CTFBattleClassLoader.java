/*
 * Builds the list of battle-class prefabs: the two built-in classes first, then each readable,
 * non-hidden .class file in a given folder, each loaded through its own URLClassLoader whose
 * parent is the loader of CTFBattleClass. A loaded class becomes a Prefab only if its direct
 * superclass is CTFBattleClass; its name is the simple class name and its description is a public
 * static String field named Description, falling back to the name. Failures print and yield null,
 * so one bad file doesn't stop the scan.
 */
package ctf;

import defaultclasses.Archer;
import defaultclasses.Tank;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/* *
* Dynamic classloading of CTFBattleClass instances <br>
* 
*
*/
final class CTFBattleClassLoader {
   
   /**Used to load all the battleclasses from the specified folder.*/
   final static ArrayList<Prefab<CTFBattleClass>> ScanClassFolder(File classfolder){
      ArrayList<Prefab<CTFBattleClass>> prefabs=getDefaultClasses();
      // A missing folder is created and left empty, so only the built-in prefabs are returned.
      if(!classfolder.exists())
      {
         classfolder.mkdirs();
      }
      else if(classfolder.isDirectory())
      {
         //Parse
         File[] files=classfolder.listFiles(new FileFilter(){
         public boolean accept(File pathname){
         try{
            if(!pathname.isFile() || pathname.isHidden() || !pathname.canRead()) return false;
            String filename=pathname.getName();
            // Names shorter than six characters make substring throw; the catch below turns that
            // into a rejection.
            if(!filename.substring(filename.length()-6,filename.length()).equals(".class") ){
              return false;
            }
            return true;
         }
         catch(Exception e){return false;}
         }});
         ClassLoader parent=CTFBattleClass.class.getClassLoader();
         for(int i=0;i<files.length;i++){
            Prefab<CTFBattleClass> prefab=LoadClass(files[i],parent);
            if(prefab!=null) {prefabs.add(prefab);}
         }
         
      }
      return prefabs;
   }
   
   final static Prefab<CTFBattleClass> LoadClass(File classfile,ClassLoader parent){
      String classname;
      Class<?> nclass;
      //Load the class from the folder the file is in
      try{
         // The URL is the file's own folder, so the bare file name must be the class's binary
         // name; a class declared in a package fails here as a LinkageError.
         URLClassLoader classloader=new URLClassLoader(new URL[]{new File(classfile.getParentFile().getPath()).toURI().toURL()},parent);
         String rawname=classfile.getName();
         // Strips the six characters of ".class", e.g. "Mage.class" gives "Mage".
         classname=rawname.substring(0,rawname.length()-6);
         // The loader stays open: the class loads its inner and anonymous classes through it later.
         {nclass=classloader.loadClass(classname);}
      }
      catch(Exception e){
         e.printStackTrace(System.out);
         return null;
      }
      catch(ExceptionInInitializerError ir){
         System.out.println(classfile.getName()+" => Error occured during initialization.");
         return null;
      }
      catch(LinkageError le){
         // A file the JVM can't define as this class: damaged, of another package or misnamed.
         le.printStackTrace(System.out);
         return null;
      }
      //Check main class
      try{
         if(nclass==null) return null;
         // Only direct subclasses qualify, so a class extending another battle class is skipped.
         if(!(nclass.getSuperclass().equals(CTFBattleClass.class))) return null;
         Class<CTFBattleClass> entryclass=(Class<CTFBattleClass>)nclass;
         classname=entryclass.getSimpleName();
         Object desc=classname;
         try{
            // get(null) reads a static field; an instance or missing field throws and keeps the
            // class name as description.
            desc=entryclass.getField("Description").get(null);
            // A non-String value is reset and thrown to reach the same fallback message.
            if((desc instanceof String)==false){desc=classname;throw new Exception();}
         }
         catch(Exception e){
            System.out.println("Class '"+classname+"' is missing description.");
         }
         catch(ExceptionInInitializerError ir){
            System.out.println(classfile.getName()+" => Error occured during initialization.");
            return null;
         }
         //Return new prefab
         return new Prefab<CTFBattleClass>(entryclass,classname,(String)desc);
      }
      catch(Exception e){
         e.printStackTrace();
         return null;
      }
   }
   
   final static ArrayList<Prefab<CTFBattleClass>> getDefaultClasses(){
      ArrayList<Prefab<CTFBattleClass>> defaultlist=new ArrayList<Prefab<CTFBattleClass>>();
      
      defaultlist.add(new Prefab(Tank.class.asSubclass(CTFBattleClass.class),"Tank",Tank.Description));
      defaultlist.add(new Prefab(Archer.class.asSubclass(CTFBattleClass.class),"Archer",Archer.Description));
      
      return defaultlist;
   }
   
   private final static void setFieldContent(Object targetInstance,Field targetField,Object newValue)
   throws IllegalArgumentException,IllegalAccessException,SecurityException {
      boolean revert=false;
      // Accessibility is switched on only when it was off and switched back after the write, so
      // the flag ends as it started.
      if(!targetField.isAccessible()){targetField.setAccessible(true);revert=true;}
      targetField.set(targetInstance,newValue);
      if(revert)
         targetField.setAccessible(false);
   }
   
   /**
    * Throwing here blocks instantiation even through reflection.
    */
   private CTFBattleClassLoader(){throw new AssertionError("No ctf classloader for ya!");}
}
