package backend;

/** The backend stand-in's paths for this module (see Backend). */
class AirCityRoutes {
    static void register(Backend backend) {
    }
}
