package SimulationService.pstubs;

import java.net.URL;

import SimulationService.LocalService;

/**
 * Stand-in for the locator of the parallel simulation service: the address is only a name, every
 * stub talks to the in-process stand-in of the service.
 */
public class PCDppPortTypeServiceLocator implements PCDppPortTypeService {

	public PCDppPortType getPCDppPortType(URL address) {
		return new LocalService();
	}
}
