package SimulationService.stubs;

import java.net.URL;

import SimulationService.LocalService;

/**
 * Stand-in for the locator of the distributed simulation service: the address is only a name, every
 * stub talks to the in-process stand-in of the service.
 */
public class CDppPortTypeServiceLocator implements CDppPortTypeService {

	public CDppPortType getCDppPortType(URL address) {
		return new LocalService();
	}
}
