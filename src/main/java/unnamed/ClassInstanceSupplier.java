/*
 * Supplies a fresh instance of the stored class on each get, through reflection.
 */
package unnamed;

/**
 * Instance supplier using reflection instantiation.
 */
public class ClassInstanceSupplier<T> implements Supplier<T> {


    public Class<? extends T> clazz;

    public ClassInstanceSupplier(@NonNull Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T get() throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor and throws the checked
        // exceptions declared above when it cannot use one.
        return clazz.newInstance();
    }

}
