package com.intellij.javaee.dataSource;

/**
 * A running application server whose data sources are imported.
 */
public interface ServerInstance {
}
