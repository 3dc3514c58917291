/*
 * Base for serializable objects identified by a name: it holds the name and looks up an instance
 * from it through NameResolver.resolve.
 */
package tv.belsario.repackaged;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Internal support class for serializable named objects.
 * 
 */
abstract class NamedSerializable implements SubstituteLogger, Serializable {

    private static final long VERSION_ID = 7535258609338176893L;

    protected String name;

    @Override
    public String getName() {
        return name;
    }

    protected Object resolveByName() throws ObjectStreamException {
        return NameResolver.resolve(getName());
    }

}
