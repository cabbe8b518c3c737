/*
 * Bundles a machine id with its MachineInfo, BarrageResponse and WsInfo in public fields.
 */
package com.pelrimex.info;

public class Machine {
	public String mid;
	public MachineInfo machineInfo;
	public BarrageResponse barrageResponse;
	public WsInfo wsInfo;
}
