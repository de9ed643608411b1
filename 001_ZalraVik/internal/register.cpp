/*
 * Registry of the atomic model types the simulator in this folder (simuOrig.exe) accepts.
 * SimuAction reads the quoted name on each registration line below: a model whose components
 * all use these types (names compared ignoring case) runs without compiling the project.
 */

void registerAtomics()
{
	registerAtomic( NewAtomicFunction<Queue>(), "Queue" ) ;
	registerAtomic( NewAtomicFunction<Processor>(), "Processor" ) ;
	registerAtomic( NewAtomicFunction<Generator>(), "Generator" ) ;
	registerAtomic( NewAtomicFunction<Transducer>(), "Transducer" ) ;
}
