/*
 * One factory method; dependencies come only through the container, and null may result.
 */
package components

import container.ComponentContainer

/** Creates a component from the dependencies in a container. */
interface ComponentFactory {
    fun create(container: ComponentContainer): Any?
}
