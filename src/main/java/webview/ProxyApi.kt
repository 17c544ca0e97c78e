package webview

/** An API whose instances the other side creates by identifier. */
interface ProxyApi

/** A proxy API talking through its registrar. */
class ProxyApiImpl(@JvmField val registrar: ProxyApiRegistrar) : ProxyApi

/** An instance created for a ProxyApiImpl. */
class ProxyInstance(val api: ProxyApiImpl)

/** A proxy API whose instances carry a name. */
class NamedProxyApi(@JvmField val registrar: ProxyApiRegistrar)

/** An instance with a name, created for a NamedProxyApi. */
class NamedProxyInstance(val name: String, val api: NamedProxyApi)
