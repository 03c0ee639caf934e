package ctf;

/**
 * <p>Exception thrown when trying to access an instance that's trying to be disposed
 * or already disposed</p>
 *
 */
public final class InstanceDisposedException extends RuntimeException{

    /**
     *  Serial Version UID
     */
    private static final long serialVersionUID = 7362507159775195017L;

    /**
     * Package-private, so only classes in ctf can throw it, always with this fixed message.
     */
    InstanceDisposedException(){
        super("Internal access error.");
    }
    
}
