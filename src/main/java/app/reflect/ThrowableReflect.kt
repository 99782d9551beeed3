/*
 * Resolves Throwable's public addSuppressed and getSuppressed methods once, when the object
 * initializes; either stays null if not found.
 */
package app.reflect

import java.lang.reflect.Method

/** 反射查找 Throwable 的 addSuppressed / getSuppressed，找不到时为 null。 */
object ThrowableReflect {
    val addSuppressedMethod: Method? =
        Throwable::class.java.methods.firstOrNull {
            // Only an overload taking exactly one Throwable parameter matches.
            it.name == "addSuppressed" &&
                it.parameterTypes.singleOrNull() == Throwable::class.java
        }

    val getSuppressedMethod: Method? =
        Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
}
