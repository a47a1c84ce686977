/*
 * Wraps a MediaRenderer and forwards its lifecycle and configuration calls to it, while the DLNA
 * context is kept by the DLNAContextWrapper base and also handed to the renderer. Construction
 * creates the renderer, gives it the context, and registers a service control resolver through the
 * overridden setter. A MediaPlayControllerImpl is built only once a non-null context is known,
 * either in the constructor or later in attchContext. The synchronized start, stop and restart
 * methods guard the renderer's run state, and each successful renderer start adds a
 * MultiPartRequestInterceptor.
 */
package com.dortenia.mediacenter.dlna.dmr.impl;

import com.dortenia.mediacenter.core.dlna.DLNAContext;
import com.dortenia.mediacenter.core.dlna.DLNAContextWrapper;
import com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration;
import com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver;
import com.dortenia.mediacenter.core.dlna.service.SimpleServiceControlRegister;
import com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver;
import com.dortenia.mediacenter.core.http.interceptor.MultiPartRequestInterceptor;
import com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

/**
 * <p>
 * Description: DigitalMediaRendererImpl<br>
 * </p>
 * 
 * @see DigitalMediaRenderer,DLNAContextWrapper
 */
public class DigitalMediaRendererImpl extends DLNAContextWrapper implements DigitalMediaRenderer
{
    
    /**
     * MediaRenderer
     */
    private MediaRenderer renderer;
    
    /**
     * 
     * <p>
     * <b>DigitalMediaRendererImpl</b>
     * </p>
     * 
     * <p>
     * constructor
     * </p>
     * 
     */
    public DigitalMediaRendererImpl()
    {
        // Delegates with a null context, so no play controller exists until attchContext is called
        // with a non-null context.
        this(null);
    }
    
    /**
     * 
     * <p>
     * <b>DigitalMediaRendererImpl</b>
     * </p>
     * 
     * <p>
     * constructor
     * </p>
     * 
     * @param context dlna context
     */
    public DigitalMediaRendererImpl(DLNAContext context)
    {
        super(context);
        
        // The renderer must be assigned before the setServiceControlResolver call below, because
        // that overridden setter forwards straight to the renderer field.
        renderer = new MediaRenderer();
        
        renderer.setDLNAContext(context);
        
        // A fresh SimpleServiceControlRegister builds the resolver, which reaches the renderer
        // through the overridden setter rather than the base class.
        IServiceControlResolver resolver = new SimpleServiceControlRegister().register();
        setServiceControlResolver(resolver);
        
        // the play controller needs a context
        if (null != context)
        {
            // init
            initPlayController();
        } // end if -- param not null
        
    }
    
    /**
     * 
     * <p>
     * <b>initPlayController</b>
     * </p>
     * 
     * <p>
     * init play controller
     * </p>
     * 
     */
    private void initPlayController()
    {
        // set the play controller
        renderer.setPlayController(new MediaPlayControllerImpl(this.renderer));
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#announce()
     */
    @Override
    public void announce()
    {
        renderer.announce();
    }
    
    /**
     * @see com.dortenia.mediacenter.core.dlna.DLNAContextWrapper#attchContext(com.dortenia.mediacenter.core.dlna.DLNAContext)
     */
    @Override
    public void attchContext(DLNAContext context)
    {
        // The base stores the context and the renderer gets the same one; each non-null attach
        // builds a new play controller and replaces the previous one.
        super.attchContext(context);
        
        renderer.setDLNAContext(context);
        
        // need construct the play controller
        if (null != context)
        {
            // context not null
            initPlayController();
        }
        
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#byebye()
     */
    @Override
    public void byebye()
    {
        renderer.byebye();
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#isRunning()
     */
    @Override
    public boolean isRunning()
    {
        return renderer.isRunning();
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#restart()
     */
    @Override
    public synchronized boolean restart()
    {
        // Unlike stop(), this stops without checking isRunning and ignores the stop result, so the
        // returned value reflects only whether the new start succeeded.
        renderer.stop();
        boolean startSuccess = renderer.start();
        
        // A new interceptor instance is added after every successful start, including each
        // restart.
        if (startSuccess)
        {
            // set mult part request interceptor
            renderer.addRequestInterceptor(new MultiPartRequestInterceptor());
        }
        return startSuccess;
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#setDeviceConfiguration(com.dortenia.mediacenter.core.dlna.LocalDeviceConfiguration)
     */
    @Override
    public void setDeviceConfiguration(LocalDeviceConfiguration deviceConfiguration)
    {
        renderer.setDeviceConfiguration(deviceConfiguration);
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#setHandlerResolver(com.dortenia.mediacenter.core.http.HttpRequestHandlerResolver)
     */
    @Override
    public void setHandlerResolver(HttpRequestHandlerResolver handlerResolver)
    {
        renderer.setHandlerResolver(handlerResolver);
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#setServiceControlResolver(com.dortenia.mediacenter.core.dlna.service.IServiceControlResolver)
     */
    @Override
    public void setServiceControlResolver(IServiceControlResolver serviceControlResolver)
    {
        renderer.setServiceControlResolver(serviceControlResolver);
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#start()
     */
    @Override
    public synchronized boolean start()
    {
        // Already running returns true at once, without calling renderer.start or adding another
        // interceptor.
        if (!isRunning())
        {
            boolean startSuccess = renderer.start();
            if (startSuccess)
            {
                // set mult part interceptor
                renderer.addRequestInterceptor(new MultiPartRequestInterceptor());
            }
            
            return startSuccess;
        }
        
        return true;
    }
    
    /**
     * @see com.dortenia.mediacenter.dlna.dmr.DigitalMediaRenderer#stop()
     */
    @Override
    public synchronized boolean stop()
    {
        // Not running counts as a successful stop; otherwise the renderer's own result is
        // returned.
        if (isRunning())
        {
            return renderer.stop();
        }
        return true;
    }
    
}
