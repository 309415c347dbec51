package R;

public abstract class ResourceIds
{
    // Raw resource id
    public static int resourceId = 2131296903;
}
