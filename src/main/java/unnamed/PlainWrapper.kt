/*
 * Concrete WrapperBase subclass that adds no members or behavior.
 */
package unnamed

class PlainWrapper : WrapperBase()
