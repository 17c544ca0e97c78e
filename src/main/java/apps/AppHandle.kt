package apps

/** A named app: the same registered apps as AppInstance. */
typealias AppHandle = AppInstance
