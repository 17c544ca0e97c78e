// Stand-in for workmanager's BackgroundWorker: holds the completer that finishes its work's future.
package dev.fluttercommunity.workmanager

import futures.Completer

class BackgroundWorker {
    @JvmField var completer: Completer? = null
}
