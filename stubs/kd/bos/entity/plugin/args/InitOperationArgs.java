/*
 * Stand-in for the host platform's argument of a plug-in's initialize.
 */
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
}
