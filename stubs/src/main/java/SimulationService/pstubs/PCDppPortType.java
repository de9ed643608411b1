package SimulationService.pstubs;

import java.rmi.RemoteException;

import javax.activation.DataHandler;

import SimulationService.SimulationPortType;

/** Stand-in for the client stub of the parallel simulation service: its own operations. */
public interface PCDppPortType extends SimulationPortType {

	String setPartitionFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String setNumberOfNodes(int sessionID, int nodes) throws RemoteException;
}
