package app.imageutil

object ReflectUtil {
    /**
     * Reads a field declared on the object's class or one of its superclasses, private ones
     * included; null when no class declares it.
     */
    fun getFieldValue(target: Any, name: String): Any? {
        var cls: Class<*>? = target.javaClass
        while (cls != null) {
            try {
                val field = cls.getDeclaredField(name)
                field.isAccessible = true
                return field.get(target)
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            }
        }
        return null
    }
}
