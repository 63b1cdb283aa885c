/*
 * Raised when a node can't be reached, with that node's URL in its message.
 */
package org.solmetro.karbon.data.node

import org.solmetro.karbon.model.Node

class NodeConnectionException(val node: Node) : RuntimeException("Can't connect to node ${node.url}")
