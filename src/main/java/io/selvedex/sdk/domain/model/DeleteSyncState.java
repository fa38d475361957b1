package io.selvedex.sdk.domain.model;

/**
 * Where a delete-and-stop or restart request stands with the server.
 */
public enum DeleteSyncState {
    /**
     * Each request kind, delete and restart, has a not-synced and a synced state.
     */
    NORMAL,
    DELETE_NOT_SYNCED,
    DELETE_SYNCED,
    INIT_RESTART_NOT_SYNCED,
    INIT_RESTART_SYNCED
}
